/*
 * Stand-in for the AdsMogo SDK's information-flow listener: onSuccess/onError tell whether the flow
 * is ready, onADSuccess/onADError whether an asked-for ad came.
 */
package com.adsmogo.informationflow;

public interface AdsMogoInformationFlowListener {
	public void onSuccess();

	public void onError();

	public void onADSuccess(InformationFlow informationFlow);

	public void onADError();
}
