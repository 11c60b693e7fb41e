package com.talvetec.code;

/**
 * Subclass of the generic bean for the accessor tests.
 */
public class Employee extends Person<Integer> {

	private static final long serialVersionUID = 1L;

	public boolean isManager() {
		return false;
	}

	@Override
	public String getName() {
		return "employee";
	}

	public void setSalary(long salary) {
	}
}
