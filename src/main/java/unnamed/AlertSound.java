/*
 * Plays the alert sound once through a shared, non-looping MediaPlayer; a static flag makes every
 * later call do nothing.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;

public class AlertSound {
	
    /**
     * Set only after start() succeeds, so a call that throws earlier leaves a retry possible.
     */
    private static boolean played = false;
    
    private static MediaPlayer player = null;

	public static void playAlertSound(Context context)
	{
	    if(!played) {
	        try {
	            if (player == null) {
	                player = MediaPlayer.create(context, ResourceIds4.Misc.alert);
	                player.setLooping(false);
	                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	                    @Override
	                    public void onCompletion(MediaPlayer mp) {
	                        // Frees the player after playback and clears the field so a released
	                        // player is not reused.
	                        mp.release();
	                        if (player == mp) {
	                            player = null;
	                        }
	                    }
	                });
	            } else {
	                player.stop();
	                player.prepare();
	            }
	            player.start();
	            played = true;
	        } catch (Throwable e) {
	        }
		}
	}
	
}
