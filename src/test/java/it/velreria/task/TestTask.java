package it.velreria.task;

import javax.servlet.ServletConfig;

/**
 * A scheduled task whose run fails when its parameters say fail=yes.
 */
public class TestTask extends WebTimerTask {

	private boolean fail;

	protected void setParams() {
		// Only the exact value "yes" fails the run; a missing parameter lets it succeed.
		fail = "yes".equals(params.get("fail"));
	}

	protected void doRun() throws Exception {
		if (fail) throw new IllegalStateException("task failed");
	}

	protected void setConfig(ServletConfig config) {
		this.config = config;
	}
}
