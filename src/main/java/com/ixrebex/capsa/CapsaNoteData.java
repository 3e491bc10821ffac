/*
 * Holds one note's metadata: title, file name, tags, variables, an attachment flag and a
 * modification time. Jackson serializes these under one-letter keys, while the sub path and the
 * set of header variable names stay in memory only. Tags come in through addTag, which sanitizes
 * and deduplicates them, and variables come in through addNoteVar, which also records whether each
 * one belongs in the header. createStringHeader renders the tags and header variables as an HTML
 * comment, and mergeHeaderData copies another note's header variables and tags into this one.
 * evalQuery parses a query with the generated lexer and parser and walks it with a SELECT
 * evaluator bound to this note, collecting its output as one value.
 */
package com.ixrebex.capsa;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixrebex.capsa.antlr4.CapsaLexer;
import com.ixrebex.capsa.antlr4.CapsaParser;
import com.ixrebex.capsa.antlr4.parser.CapsaScriptEvaluatorListener;
import com.ixrebex.capsa.antlr4.parser.CapsaScriptEvaluatorSELECT;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsa.query.value.CapsaVariable;
import com.ixrebex.capsa.query.value.CapsaVariableValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class CapsaNoteData {
	
	@JsonProperty(value = "t")
	ArrayList<String> noteTags;
	
	/**
	 * Not serialized: it stays ROOT unless a constructor or setSubPath supplies it, and
	 * getCapsaSubPath resolves from it.
	 */
	@JsonIgnore
	private CapsaPath subPath;
	
	/**
	 * Stays 0 until setLastModified is called.
	 */
	@JsonProperty(value = "d")
	long lastModified;
	
	@JsonProperty(value = "l")
	String noteTitle;
	
	@JsonProperty(value = "f")
	String noteFileName;
	
	@JsonProperty(value = "c")
	boolean capsaAttached;

	@JsonProperty(value = "v")
	Map<String, CapsaVariable> noteVars;
	
	/**
	 * Names of the noteVars entries that createStringHeader writes out. It is maintained only by
	 * addNoteVar, clearNoteVars and mergeHeaderData. Because it is not serialized, an instance
	 * read back from JSON starts with an empty set.
	 */
	@JsonIgnore
	private HashSet<String> noteHeaderVars;
	
	public CapsaNoteData(CapsaPath subPath) {
		this.capsaAttached = false;
		this.noteTitle = "";
		this.noteFileName = "";
		this.noteVars = new HashMap<String, CapsaVariable>();
		this.noteTags = new ArrayList<String>();
		this.subPath = subPath;
		this.lastModified = 0;
		this.noteHeaderVars = new HashSet<String>();
	}
	
	public CapsaNoteData()  {
		this.capsaAttached = false;
		this.noteTitle = "";
		this.noteFileName = "";
		this.noteVars = new HashMap<String, CapsaVariable>();
		this.noteTags = new ArrayList<String>();
		this.subPath = CapsaPath.ROOT;
		this.lastModified = 0;
		this.noteHeaderVars = new HashSet<String>();
	}
	
	/**
	 * The maps, lists and sets are new containers, but the CapsaVariable objects inside are
	 * shared, so changing a variable through the copy also changes it in the original.
	 */
	public CapsaNoteData copy() {
		CapsaNoteData copyOfCapsaNoteHeader = new CapsaNoteData(subPath);
		copyOfCapsaNoteHeader.noteTitle = this.noteTitle;
		copyOfCapsaNoteHeader.noteFileName = this.noteFileName;
		copyOfCapsaNoteHeader.noteVars = new HashMap<String, CapsaVariable>(this.noteVars);
		copyOfCapsaNoteHeader.noteTags = new ArrayList<String>(this.noteTags);
		copyOfCapsaNoteHeader.capsaAttached = this.capsaAttached;
		copyOfCapsaNoteHeader.lastModified = this.lastModified;
		copyOfCapsaNoteHeader.noteHeaderVars = new HashSet<String>(this.noteHeaderVars);
		return copyOfCapsaNoteHeader;
	}
	
	/**
	 * Compares all eight fields, including the sub path and header set that JSON omits, so two
	 * notes with identical JSON can still be unequal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CapsaNoteData)) {
			return false;
		}
		CapsaNoteData o = (CapsaNoteData) obj;
		return this.noteTitle.equals(o.noteTitle) && 
				this.noteFileName.equals(o.noteFileName) &&
				this.noteVars.equals(o.noteVars) &&
				this.noteTags.equals(o.noteTags) &&
				this.lastModified == o.lastModified &&
				this.capsaAttached == o.capsaAttached &&
				this.subPath.equals(o.subPath) &&
				this.noteHeaderVars.equals(o.noteHeaderVars);
	}
	
	@Override
	public int hashCode() {
	    int result = 17;
	    result = 31 * result + noteTitle.hashCode();
	    result = 31 * result + noteFileName.hashCode();
	    result = 31 * result + noteVars.hashCode();
	    result = 31 * result + noteTags.hashCode();
	    result = 31 * result + (int) (lastModified ^ (lastModified >>> 32));
	    result = 31 * result + (capsaAttached ? 1 : 0);
	    result = 31 * result + subPath.hashCode();
	    result = 31 * result + noteHeaderVars.hashCode();
	    return result;
	}
	
	/**
	 * Trims the tag, then turns commas, colons and each whitespace character into underscores,
	 * because createStringHeader separates tags with colons. For example, "  my tag:x " becomes
	 * "my_tag_x". A null tag throws a NullPointerException at trim.
	 */
	public static String sanitizeTag(String tagName) {
		//Process the tag
		String newTagName = tagName.trim();
		newTagName = newTagName.replace(",", "_");
		newTagName = newTagName.replace(":", "_");
		newTagName = newTagName.replaceAll("\\s", "_");
		
		//Neutralise template markers
		if (newTagName.startsWith("${") || newTagName.startsWith("!{")) {
			newTagName = "_" + newTagName.substring(1);
		}
		
		return newTagName;
	}
	
	/**
	 * Only onEval output is kept, concatenated in the order the walker reports it; onExtractValues
	 * results are dropped. A query that produces no onEval output yields a value created from the
	 * empty string.
	 */
	@SuppressWarnings("deprecation")
	public CapsaVariableValue evalQuery(String query) {
		StringBuilder queryResult = new StringBuilder();
		
		CharStream cs = new ANTLRInputStream(query);
		CapsaLexer cl = new CapsaLexer(cs);
		CommonTokenStream tokens = new CommonTokenStream(cl);
		CapsaParser cparser = new CapsaParser(tokens);
		ParseTree tree = cparser.eval();
		ParseTreeWalker walker = new ParseTreeWalker();
		// The evaluator receives the token stream and this note, so it evaluates the query against
		// this note's own data.
		CapsaScriptEvaluatorSELECT evalProp = new CapsaScriptEvaluatorSELECT(tokens, this, new CapsaScriptEvaluatorListener(){
			@Override
			public void onExtractValues(String result) {
			}

			@Override
			public void onEval(String result) {
				queryResult.append(result);
			}
		});
		walker.walk(evalProp, tree);
		return CapsaVariableValue.create(queryResult.toString());
	}
	
	@JsonIgnore
	public CapsaPath getSubPath() {
		return subPath;
	}
	@JsonIgnore
	public void setSubPath(CapsaPath subPath) {
		this.subPath = subPath;
	}
	/**
	 * Derived from both the sub path and the file name, so both must be set before calling.
	 */
	@JsonIgnore
	public CapsaPath getCapsaSubPath() {
		return getSubPath().getNotesCapsaSubPath(getNoteFileName());
	}
	@JsonIgnore
	public long getLastModified() {
		return lastModified;
	}
	@JsonIgnore
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}
	@JsonIgnore
	public String getNoteTitle() {
		return noteTitle;
	}

	@JsonIgnore
	public void setNoteTitle(String noteTitle) {
		this.noteTitle = noteTitle;
	}

	@JsonIgnore
	public String getNoteFileName() {
		return noteFileName;
	}

	@JsonIgnore
	public void setNoteFileName(String noteFile) {
		this.noteFileName = noteFile;
	}

	@JsonIgnore
	public boolean isCapsaAttached() {
		return capsaAttached;
	}

	@JsonIgnore
	public void setCapsaAttached(boolean capsaAttached) {
		this.capsaAttached = capsaAttached;
	}

	/**
	 * Returns the live map: entries put here directly never enter the header set.
	 */
	@JsonIgnore
	public Map<String, CapsaVariable> getNoteVars() {
		return noteVars;
	}

	/**
	 * Clears both collections together so the header set never names a variable that has been
	 * removed.
	 */
	public void clearNoteVars() {
		this.noteVars.clear();
		this.noteHeaderVars.clear();
	}
	
	/**
	 * An existing variable with the same name is replaced. Passing false does not unmark a name
	 * that was earlier added to the header.
	 */
	public void addNoteVar(String varName, CapsaVariable noteVar, boolean inHeader) {
		this.noteVars.put(varName, noteVar);
		if (inHeader) {
			this.noteHeaderVars.add(varName);
		}
	}

	/**
	 * Returns the live list: tags added here directly skip sanitizing and deduplication.
	 */
	@JsonIgnore
	public ArrayList<String> getNoteTags() {
		return noteTags;
	}
	
	/**
	 * The check runs on the sanitized form, so "a b" and "a_b" collapse to one tag, and tags that
	 * become empty, such as "   ", are dropped.
	 */
	public void addTag(String tag) {
		String sanitizedTag = sanitizeTag(tag);
		if (!this.noteTags.contains(sanitizedTag) && !sanitizedTag.equals("")) {
			this.noteTags.add(sanitizedTag);
		}
	}
	/**
	 * Not sanitized: pass the stored form. Only the first equal entry is removed.
	 */
	public void removeTag(String tag) {
		this.noteTags.remove(tag);
	}
	
	/**
	 * For tags [a, b] and header variable x with value text 1, this produces "<!--- HEADER \n:a:b:
	 * \n$x 1 -->\n". Variables appear in HashSet iteration order, not insertion order.
	 */
	public String createStringHeader() {
		StringBuilder sb = new StringBuilder();
		sb.append("<!--- HEADER ");
		
		//Add tags
		if (this.noteTags.size() > 0) {
			sb.append("\n");
			for (String tag : this.noteTags) {
				sb.append(":");
				sb.append(tag);
			}
			sb.append(": ");
		}
		
		// Add header variables
		if (this.noteVars.size() > 0) {
			sb.append("\n");
			for (String varName: this.noteHeaderVars) {
				CapsaVariable capsaVariable = this.noteVars.get(varName);
				if (capsaVariable != null) {
					String varvalue = capsaVariable.getValueText();
					sb.append("$");
					sb.append(varName);
					sb.append(" ");
					sb.append(varvalue);
					sb.append(" ");
				}
			}
		}
		
		sb.append("-->");
		sb.append("\n");
		return sb.toString();
	}
	
	/**
	 * The other note's header variables overwrite same-named variables here and become header
	 * variables; its non-header variables are not copied. Its tags are appended in their order
	 * without re-sanitizing, and duplicates are skipped.
	 */
	public void mergeHeaderData(CapsaNoteData noteData) {
		Iterator<String> varIterator = noteData.noteHeaderVars.iterator();
		while (varIterator.hasNext()) {
			String varName = varIterator.next();
			CapsaVariable capsaVariable = noteData.getNoteVars().get(varName);
			if (capsaVariable != null) {
				if (!this.noteHeaderVars.contains(varName)) {
					this.noteHeaderVars.add(varName);
				}
				this.noteVars.put(varName, capsaVariable);
			}
		}
		
		Iterator<String> tagIterator = noteData.noteTags.iterator();
		while (tagIterator.hasNext()) {
			String tag = tagIterator.next();
				if (!this.noteTags.contains(tag)) {
					this.noteTags.add(tag);
				}
		}
	}
}
