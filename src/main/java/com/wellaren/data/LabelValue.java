/*
 * A plain pair of a label and its value, both strings.
 */
package com.wellaren.data;

public final class LabelValue {
	public String label;
	public String value;
}
