/*
 * Records microphone audio as AMR narrowband into the chat voice directory through one
 * MediaRecorder held in recorder, so only one recording runs at a time. startRecording builds and
 * starts the recorder only when none is held. stopRecording stops and releases it, then clears the
 * field so the next start builds a fresh one. getVolumeLevel reads the live recorder for a level
 * meter, and deleteRecording removes a file from the same voice directory.
 */
package com.solrenor.brother.audio;

import android.content.Context;
import android.media.MediaRecorder;

import com.solrenor.brother.ui.session.ChatUtil;
import com.solrenor.brother.image.ImageLoader2;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    
    private Context context;
    
    public AudioRecorder(Context context) {
        this.context = context;
	}

	/**
	 * Null means idle. Non-null means a recording was started and stopRecording has not yet
	 * cleared it.
	 */
	private MediaRecorder recorder = null; 
    
    /**
     * The path is the voice directory joined directly with filepath. startRecording names its file
     * with ImageLoader2.md5 of the voice name, so callers must pass that hashed name, not the raw
     * one. A missing file returns false without trying to delete.
     */
    public boolean deleteRecording(String filepath){
    	File recordingFile = new File(ChatUtil.getVoiceDir(context) + filepath);
    	if(recordingFile.exists()){
    		return recordingFile.delete();
    	} else {
    		return false;
    	}
    }
    
    // Maps the current amplitude to a level from 1 to 8; 1 when not recording
    public int getVolumeLevel(){
    	try {
    		// Scales the 16-bit peak into steps, for example 16384 * 7 / 32768 = 3, plus 1 gives
    		// 4. With recorder null the call throws and the catch returns 1.
    		return recorder.getMaxAmplitude() * 7 / 32768 + 1;
		} catch (Exception e) {
			return 1;
		}

    }
    
    public void startRecording(String audioVoiceName){
    	// A call while a recorder is held is ignored. If prepare or start fails, the recorder
    	// stays held, so later starts do nothing until stopRecording runs.
    	if (recorder == null){
    		recorder = new MediaRecorder();
    		// MediaRecorder needs source, format, encoder and output file set in this order before
    		// prepare, and prepare before start.
    		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
    		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
    		recorder.setOutputFile(ChatUtil.getVoiceDir(context)+ImageLoader2.md5(audioVoiceName));
    		try{
				recorder.prepare();
				recorder.start();
			}catch(IllegalStateException e){
				System.out.print(e.getMessage());
			}catch(IOException e){
				System.out.print(e.getMessage());
			}
    	}
	}
    public void stopRecording(){
    	if(recorder !=null){
    		try{
			recorder.stop();
    		recorder.release();
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		// Cleared outside the try, so even when stop throws the next startRecording creates a
    		// new recorder.
    		recorder = null; 
    	}
    }
}
