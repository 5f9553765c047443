package it.fc.cr2downloaddemo;

final class DelayedStartTask implements Runnable {
	final ShootLoadHandler handler;

	DelayedStartTask(ShootLoadHandler handler) {
		this.handler = handler;
	}

	/**
	 * Waits three seconds off the UI thread, then reloads shoots on the UI thread even if the sleep
	 * is interrupted.
	 */
	public final void run() {
		try {
			Thread.sleep(3000L);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		handler.post(new Runnable() {
			public void run() {
				handler.activity.loadShoots();
			}
		});
	}
}
