/*
 * Receives exit results: MCApi.exitDialog sends -2 and the personal centre's logout sends -4.
 */
package com.weldatra.open;

public interface IGPExitObsv {

    void onExitFinish(GPExitResult result);
}
