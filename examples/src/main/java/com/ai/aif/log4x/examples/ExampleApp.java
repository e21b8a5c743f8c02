package com.ai.aif.log4x.examples;

/**
 * A small app for the agent to attach to: log4x-agent.json beside the agent jar names its methods
 * price and order, so each call leaves a finished trace.
 */
public class ExampleApp {

	public int price(String item, int count) {
		return item.length() * 10 * count;
	}

	public String order(String item, int count) throws Exception {
		if (count <= 0) {
			throw new Exception("count must be positive: " + count);
		}
		return count + " x " + item + " = " + price(item, count);
	}

	public static void main(String[] args) throws Exception {
		ExampleApp app = new ExampleApp();
		System.out.println("order: " + app.order("tea", 2));
		try {
			app.order("tea", 0);
		} catch (Exception e) {
			System.out.println("order failed: " + e.getMessage());
		}
	}
}
