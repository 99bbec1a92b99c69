/*
 * Plain material entry of id, name, unit price and count; unlike the other beans it has setters,
 * so code can build and change it.
 */
package com.galvomex.bean;

public class MaterialModel {
	private int id;
	private String name;
	private float price;
	private int count;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public float getPrice() { return price; }
	public void setPrice(float price) { this.price = price; }
	public int getCount() { return count; }
	public void setCount(int count) { this.count = count; }
}
