/*
 * Generic bean that the reflection tests read. Its members are in a fixed order, which the tests
 * check: properties, an accessor renamed with @Name, methods to invoke, generic and wildcard
 * methods for type names, and a nested enum and a nested class.
 */
package com.talvetec.code;

import com.talvetec.util.bean.Name;

import java.io.Serializable;
import java.util.List;

/**
 * Generic bean that the tests reflect.
 */
@Pair(a = 1, b = "x")
public class Person<T extends Number> implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int age;
	private boolean active;

	public Person() {
	}

	public Person(String name, int age) {
		this.name = name;
		this.age = age;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets only a, so the reflected annotation also carries b's default "d".
	 */
	@Pair(a = 2)
	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Name("nick")
	public String getNickname() {
		return name;
	}

	public String greet(String other, long times) {
		return name + " greets " + other + " " + times + " times";
	}

	/**
	 * Static, so it can be invoked without a Person.
	 */
	public static int add(int a, int b) {
		return a + b;
	}

	public <E extends Comparable<E>> E max(E[] values) {
		return values[0];
	}

	public void wild(List<? extends Number> a, List<? super Integer> b) {
	}

	/** Nested enum. */
	public enum Kind {
		FRIEND, FOE
	}

	/** Nested static class. */
	public static class Address {
	}
}
