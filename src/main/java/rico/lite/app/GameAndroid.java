/*
 * Android activity that starts the game: it configures libGDX for GL 1.x without accelerometer or
 * compass, keeps a wake lock, and runs Game with an Android resolver.
 */
package rico.lite.app;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import rico.ActionResolverAndroid;
import rico.Game;

public class GameAndroid extends AndroidApplication {
	public GameAndroid() {
		fixClassLoaderIssue();
	}
	
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
        AndroidApplicationConfiguration conf = new AndroidApplicationConfiguration();
        conf.useGL20 = false;
        conf.useAccelerometer = false;
        conf.useCompass = false;
        conf.useWakelock = true;
        
        // Passing the activity itself gives the resolver a Context that lightsOut can cast to
        // Activity.
        initialize(new Game(new ActionResolverAndroid(this)), conf);
    }

	private static void fixClassLoaderIssue() {

	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
