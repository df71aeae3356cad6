package com.lorridor.core;

import com.lorridor.core.PEinterface.IPEProject;

/**
 * A component of a user's project.
 */
public interface IComponent {

	IPEProject getProject();
}
