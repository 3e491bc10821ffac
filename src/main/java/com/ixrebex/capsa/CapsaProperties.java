/*
 * Holds a capsa's settings: a title, named view queries, named templates and a note order. These
 * are serialized under "capsa-" keys, while the sub path stays in memory only. The order is a list
 * of note file names: setOrderFromData rebuilds it, the rename, delete and add methods keep it in
 * step with single-note changes, and returnOrderded sorts a note list by it. getTagsList reaches
 * outside this object, asking the CapsaManager singleton for the notes under this sub path and
 * gathering their tags.
 */
package com.ixrebex.capsa;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsa.template.CapsaTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Compares title, sub path, views, templates and order; the sub path counts even though it is not
 * serialized.
 */
public class CapsaProperties {
	
	@Override
	public boolean equals(Object obj) {
		boolean equal = false;
		if (obj instanceof CapsaProperties) {
			CapsaProperties other = (CapsaProperties) obj;
			if (other.getTitle().equals(this.getTitle()) && 
					other.getSubPath().equals(this.getSubPath()) &&
					other.views.equals(this.views) &&
					other.templates.equals(this.templates) &&
					other.notesOrder.equals(this.notesOrder)) {
				equal = true;
			}
		}
		return equal;
	}
	
	@JsonProperty(value = "capsa-title")
	String title = "";
	
	@JsonIgnore
	CapsaPath subPath;

	@JsonProperty(value = "capsa-views")
	HashMap<String, String> views;
	
	@JsonProperty(value = "capsa-templates")
	HashMap<String, CapsaTemplate> templates;
	
	@JsonProperty(value = "capsa-order")
	List<String> notesOrder;
	
	public CapsaProperties() {
		this.subPath = CapsaPath.ROOT;
		this.views = new HashMap<String, String>();
		this.templates= new HashMap<String, CapsaTemplate>();
		this.notesOrder = new ArrayList<String>();
	}
	
	public CapsaProperties(CapsaPath subPath) {
		this.subPath = subPath;
		this.views = new HashMap<String, String>();
		this.templates= new HashMap<String, CapsaTemplate>();
		this.notesOrder = new ArrayList<String>();
	}

	/**
	 * Replaces the whole order with the file names in list order; duplicate names are kept.
	 */
	public void setOrderFromData(List<CapsaNoteData> items) {
		this.notesOrder.clear();
		for(CapsaNoteData noteData : items) {
			this.notesOrder.add(noteData.getNoteFileName());
		}
	}
	
	/**
	 * Renames only the first occurrence; an unknown name leaves the order unchanged.
	 */
	public void setNewNameInOrder(String oldName, String newName) {
		int pos = this.notesOrder.indexOf(oldName);
		if (pos != -1) {
			notesOrder.set(pos, newName);
		}
	}
	
	/**
	 * Removes by index, so only the first occurrence goes.
	 */
	public void deleteNameInOrder(String name) {
		int pos = this.notesOrder.indexOf(name);
		if (pos != -1) {
			notesOrder.remove(pos);
		}
	}
	
	/**
	 * Appends at the end, and only if the name is absent.
	 */
	public void addNameInOrder(String name) {
		if (!this.notesOrder.contains(name)) {
			notesOrder.add(name);
		}
	}
	
	/**
	 * Works on a copy, so the caller's list is untouched. For order [b, a] and notes named a, c,
	 * b, the result is b, a, c. Names with no matching note are skipped, and notes not named in
	 * the order keep their incoming order at the end.
	 */
	public List<CapsaNoteData> returnOrderded(List<CapsaNoteData> items) {
		List<CapsaNoteData> entries = new ArrayList<CapsaNoteData>(items);
		List<CapsaNoteData> result = new ArrayList<CapsaNoteData>();
		for (int i = 0; i < this.notesOrder.size(); i++) {
			for (int j = 0; j < entries.size(); j++) {
				if (this.notesOrder.get(i).equals(entries.get(j).getNoteFileName())) {
					result.add(entries.get(j));
					entries.remove(j);
					break;
				}
			}
		}
		result.addAll(entries);
		return result;
	}
	

	public void addView(String name, String query) {
		this.views.put(name, query);
	}
	
	public void removeView(String name) {
		this.views.remove(name);
	}
	
	@JsonIgnore
	public String getView(String viewName) {
		return this.views.get(viewName);
	}
	
	public void addTemplate(String name, CapsaTemplate template) {
		this.templates.put(name, template);
	}
	
	/**
	 * Returns whether the name was present before removal.
	 */
	public boolean deleteTemplate(String name) {
		boolean deleted = false;
		if (this.templates.containsKey(name)) {
			this.templates.remove(name);
			deleted = true;
		}
		return deleted;
	}
	
	@JsonIgnore
	public CapsaTemplate getTemplate(String templateName) {
		return this.templates.get(templateName);
	}
	
	/**
	 * The array follows HashMap key order, which is unspecified.
	 */
	@JsonIgnore	
	public String[] getTemplateList() {
		return this.templates.keySet().toArray(new String[this.templates.size()]);
	}
	
	@JsonIgnore
	public ArrayList<String> getViewList() {
		ArrayList<String> result = new ArrayList<String>();
		result.addAll(views.keySet());
		return result;
	}
	
	/**
	 * The TreeSet sorts and deduplicates tags across notes; for example, notes tagged [b, a] and
	 * [a, c] give [a, b, c].
	 */
	@JsonIgnore
	public ArrayList<String> getTagsList() {
		TreeSet<String> tags = new TreeSet<String>();
		List<CapsaNoteData> headers = CapsaManager.getInstance().getNotesHeaders(this.subPath, false);
		
		for (CapsaNoteData header : headers) {
			tags.addAll(header.getNoteTags());
		}
		
		ArrayList<String> result = new ArrayList<String>();
		result.addAll(tags);
		return result;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public CapsaPath getSubPath() {
		return subPath;
	}

	public void setSubPath(CapsaPath subPath) {
		this.subPath = subPath;
	}

}
