/*
 * Empty event class; its type alone is the signal sent.
 */
package com.ixrebex.capsaandroid.events;

public class FileSystemReadyEvent
{
}
