/*
 * Runs on the adapter's pool: downloads the voice note URL to the cache path through the
 * activity's apiClient, removes the note from loadingNotes so it can be requested again, and then
 * posts DurationUpdateTask to the main thread to measure the file.
 */
package com.solrenor.brother.ui.session;

import com.solrenor.brother.model.ChatMessage;
import com.solrenor.brother.ui.BaseActivity;

class VoiceDownloadTask implements Runnable {
	final ChatAdapter adapter;
    final ChatMessage message;
    final String path;
	VoiceDownloadTask(ChatAdapter chatadapter, ChatMessage chatmessage, String s) {
        adapter = chatadapter;
        message = chatmessage;
        path = s;
    }

	public void run() {
        ((BaseActivity)adapter.context).apiClient.downloadFile(message.note, path);
        adapter.loadingNotes.remove(message.note);
        ChatAdapter.mainHandler.post(new DurationUpdateTask(this));
    }
}
