/*
 * One row of a language list: its shown text and whether it is checked.
 */
package com.talmelor.antivirus.setting.model;

public class LanguageItem {
	public String text;
	public boolean selected;

	public LanguageItem(String text, boolean selected) {
		this.text = text;
		this.selected = selected;
	}
}
