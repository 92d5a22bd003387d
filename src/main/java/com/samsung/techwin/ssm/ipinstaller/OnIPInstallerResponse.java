package com.samsung.techwin.ssm.ipinstaller;

/**
 * Callback that IPInstaller invokes through its Handler once for each parsed device reply.
 */
public interface OnIPInstallerResponse {
	
	public void onIPInstallerResponse(IPInstallerData deviceData);
}
