/*
 * Stand-in for the Comnitel Ant task base class (outside code, not shipped with this project).
 */
package com.comnitel.ant;

import org.apache.tools.ant.Task;

public abstract class CTTask extends Task {
}
