/*
 * Tree of named, coloured report values, where each node holds its children and a link to its
 * father. Once the tree is built, setFathers links the parents, calcSum rolls leaf values up into
 * inner nodes, and calcMax records each node's largest child value.
 */
package com.jaltenia.money.ReportObjects;

import android.graphics.Color;

import java.util.ArrayList;

public class TreeReport {

	double value = 0.0f;
	double maxValue = 0.0f;
	String name = "?";
	ArrayList<TreeReport> array = new ArrayList<>();
	int color = Color.RED;
	TreeReport father;

	public double getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public ArrayList<TreeReport> getArray() {
		return array;
	}

	public TreeReport getFather() {
		return father;
	}

	public int getColor() {
		return color;
	}

	public double getMaxValue() {
		return maxValue;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addToArray(TreeReport node) {
		array.add(node);
	}

	public void setFather(TreeReport father) {
		this.father = father;
	}

	public void setColor(int color) {
		this.color = color;
	}

	/**
	 * Counts nodes from here up to the root, so a root returns 1 and its grandchild returns 3;
	 * this relies on the father links set by setFathers.
	 */
	public int getDepth() {
		int a = 1;
		TreeReport t = father;
		while (t != null) {
			t = t.getFather();
			a++;
		}

		return a;
	}

	/**
	 * maxValue becomes the largest direct child value, or 0 for a leaf or when every child is 0 or
	 * negative; run calcSum first so that inner children carry their sums.
	 */
	public void calcMax() {
		double max = 0.0f;
		ArrayList<TreeReport> array = getArray();
		for (int i = 0; i < array.size(); i++) {
			array.get(i).calcMax();

			if (array.get(i).value > max)
				max = array.get(i).value;
		}

		maxValue = max;
	}

	/**
	 * Walks the tree depth-first and points every descendant at its parent; the root's own father
	 * is left unchanged.
	 */
	public void setFathers() {
		for (int i = 0; i < getArray().size(); i++) {
			getArray().get(i).setFathers();
			getArray().get(i).setFather(this);
		}
	}

	public void calcSum() {
		double sum = 0.0f;
		// leaves keep their own value; inner nodes take the sum of their children
		if (array.size() > 0) {

			for (int i = 0; i < array.size(); i++) {

				array.get(i).calcSum();
				sum += array.get(i).value;
			}

			value = sum;

		}

	}

	/**
	 * Colours only the direct children, cycling through colors: with 3 colours the fourth child
	 * gets colors[0]. An empty array throws ArithmeticException from the modulo once there is any
	 * child.
	 */
	public void setColors(int[] colors) {

		for (int i = 0; i < array.size(); i++)
			array.get(i).setColor(colors[i % colors.length]);

	}

}
