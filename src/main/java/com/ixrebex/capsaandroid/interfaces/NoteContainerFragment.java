package com.ixrebex.capsaandroid.interfaces;

/**
 * fragments use this to indicate they contain a CapsaNote. this allows the activities to perform specific actions when
 * referring to the container fragment and thus to the note itself
 *
 */
public interface NoteContainerFragment {
}
