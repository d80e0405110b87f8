/*
 * Runs on the main thread after a voice download and stores the clip length in whole seconds in
 * the message's width field.
 */
package com.solrenor.brother.ui.session;

class DurationUpdateTask implements Runnable {
    final VoiceDownloadTask task;
	DurationUpdateTask(VoiceDownloadTask voiceDownloadTask) {
        task = voiceDownloadTask;
    }
	public void run() {
	            VoiceDownloadTask voicedownloadtask = task;
	            voicedownloadtask.message.width = (int)(voicedownloadtask.adapter.getAudioDuration(voicedownloadtask.path) / 1000L);
	        }
}
