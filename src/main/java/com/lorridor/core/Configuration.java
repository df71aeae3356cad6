package com.lorridor.core;

/**
 * A component that configures the project, not a peripheral.
 */
public class Configuration extends Comp {

	public Configuration(ProjectPE project) {
		super(project);
	}
}
