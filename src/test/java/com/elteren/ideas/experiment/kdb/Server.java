package com.elteren.ideas.experiment.kdb;

// Starts the kdb+ stand-in once for the whole test run, on the port TestDirectKDBApi names, and waits until it answers.
class Server {

	private static boolean started = false;

	static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		Thread thread = new Thread(() -> {
			try {
				kdb.KdbServer.main(new String[] { "5000", "stubs/data" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Daemon, so the server loop never keeps the JVM running.
		thread.setDaemon(true);
		thread.start();
		// Tries 101 times, 100 ms apart (about ten seconds), then rethrows the last failure.
		for (int i = 0;; i++) {
			try {
				new com.kx.c("localhost", 5000).close();
				started = true;
				return;
			} catch (Exception e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}
