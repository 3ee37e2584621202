/*
 * Holds the app's C2D_MESSAGE permission name as a code constant.
 */
package com.ixvano.vaughanmills;

public final class Manifest {
	public final static class permission {
		public final static String	C2D_MESSAGE	= "com.ixvano.vaughanmills.permission.C2D_MESSAGE";
	}
}
