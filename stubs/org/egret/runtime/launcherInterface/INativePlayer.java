// Stand-in for the Egret native runtime's player interface (the runtime is served by no registry).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
	interface INativeInterface {
		void callback(String message);
	}
}
