/*
 * Implements the game's platform callbacks for Android on top of one Context, which the activity
 * passes in. Dialogs, toasts and the low-profile system UI change are posted through one Handler,
 * so they run on the thread that built this object rather than on the game's render thread.
 * Settings are created lazily and kept, store pages are opened through market URIs, and the
 * version is inferred from the package name. The gamepad and screen setup hooks are no-ops, and
 * gamepad input comes from a stub that reports no buttons pressed.
 */
package rico;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Method;

import screens.AndroidOptionsScreen;

import settings.AndroidSettings;
import settings.IGamepadInput;
import settings.ISettings;

import utils.ActionResolver;
import utils.Screen;

import xml.IXMLReader;
import xml.IXMLWriter;
import xml.java.JavaXMLReader;
import xml.java.JavaXMLWriter;

public class ActionResolverAndroid implements ActionResolver {
	Context appContext;
	private AndroidSettings androidSettings = null;
	/**
	 * Stub input whose every getter returns false; getGamepadInput hands it out.
	 */
	private final IGamepadInput dummyGI;
	
	public ActionResolverAndroid(Context appContext) {
		dummyGI = new IGamepadInput() {
			@Override
			public boolean getLeft() {
				return false;
			}

			@Override
			public boolean getRight() {
				return false;
			}

			@Override
			public boolean getJump() {
				return false;
			}

			@Override
			public boolean getShoot() {
				return false;
			}

			@Override
			public boolean getPause() {
				return false;
			}
			
		};		
		this.appContext = appContext;
	}

	/**
	 * Starts an ACTION_VIEW intent for the given URI; if nothing on the device can handle it,
	 * startActivity throws ActivityNotFoundException.
	 */
	private void openUri(String uri) {
		Uri myUri = Uri.parse(uri);
		Intent intent = new Intent(Intent.ACTION_VIEW, myUri);
		appContext.startActivity(intent);
	}

	public void openFullVersion() {
		openUri("market://details?id=rico.app");
	}

	public void openThisVersion() {
		openUri("market://details?id=" + getPackageName());
	}

	/**
	 * Any package name containing "lite" counts as Demo and all others as Full, so this method
	 * never yields Bonus.
	 */
	public Version getVersion() {
		if (appContext.getPackageName().contains("lite"))
			return Version.Demo;
		else
			return Version.Full;
	}

	/**
	 * Created during field initialisation, so it binds to the looper of the thread running the
	 * constructor. GameAndroid builds this object in onCreate, so posted work runs on the UI
	 * thread, where Android requires dialogs and views to be touched.
	 */
	Handler uiThread = new Handler();

	public void showAlertBox(final String alertBoxTitle,
			final String alertBoxMessage, final String alertBoxButtonText) {
		uiThread.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(appContext)
						.setTitle(alertBoxTitle)
						.setMessage(alertBoxMessage)
						.setNeutralButton(alertBoxButtonText,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).create().show();
			}
		});

	}

	public void showYesNoQuestion(final String question, final DialogCallback yes, final DialogCallback no) {
		uiThread.post(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
				builder.setTitle("");
				// Not cancelable, so neither back nor an outside tap can close it: the dialog ends
				// only through a button, and each button runs its callback on the UI thread.
				builder.setCancelable(false);
				builder.setMessage(question);
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						no.onClick();
					}
				});
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						yes.onClick();
					}
				});
				final Dialog d = builder.create();
				d.show();
				
			}
		});
	}
	
	public void showFullVersionQuestion(final String notAvailableFunction, boolean plural) {
		// Picks the verb for the message, e.g. ("Levels", true) gives "Levels are not available in
		// the lite version...".
		final String verb = plural?"are":"is";
		uiThread.post(new Runnable() {
			@Override
			public void run() {

				new AlertDialog.Builder(appContext)
						.setTitle("Sorry...")
						.setMessage(
								notAvailableFunction
										+ " "
										+ verb
										+ " not available in the lite version. Do you want to buy the full version to unlock this?")
						.setNegativeButton("No, thanks...",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								})
						.setPositiveButton("Yes, please!",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										openFullVersion();
									}
								}).create().show();
			}
		});
	}

	
	public String getPackageName() {
		return appContext.getPackageName();
	}

	public void track(String s) {
	}

	public void showToast(final CharSequence toastMessage, final int toastDuration) {
		uiThread.post(new Runnable() {

			public void run() {
				Toast.makeText(appContext, toastMessage, toastDuration).show();
			}
		});

	}

	public void startMethodTracing(String name) {
		// The second argument is the trace buffer size in bytes, here about 10 MB.
		Debug.startMethodTracing(name, 10000000);
	}
	public void stopMethodTracing() {
		Debug.stopMethodTracing();
	}
	public boolean isLandscape() {
		return true;
	}
	public float convertMMtoPixels(float mm) {
		// applyDimension converts millimetres using the display's xdpi: at 254 dpi, 10 mm is 10 /
		// 25.4 * 254 = 100 pixels.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, appContext.getResources().getDisplayMetrics());
	}
	public void lightsOut() {
		uiThread.post(new Runnable() {

			public void run() {
				// If appContext is not an Activity, the cast throws ClassCastException and the
				// call silently does nothing.
				try {
					if (Build.VERSION.SDK_INT > 11) {						
						View rootView = ((Activity)appContext).getWindow().getDecorView();
						try {
							// looked up by reflection so older API levels still load this class
							Method method = View.class.getMethod("setSystemUiVisibility", int.class);
							int SYSTEM_UI_FLAG_LOW_PROFILE = 1;
							// Resets the flags to 0 before setting the low-profile flag, which
							// dims the navigation controls; any reflection failure is only
							// printed.
							method.invoke(rootView, 0);
							method.invoke(rootView, SYSTEM_UI_FLAG_LOW_PROFILE);
						}
						catch (Exception e) {
							System.out.println(e.getMessage());
						}
					}
				}
				catch (ClassCastException e) {
					
				}
			}
		});
	}

	@Override
	public Screen getOptionsScreen() {
		return new AndroidOptionsScreen(this);
	}

	@Override
	public void setupScreen() {
	}

	@Override
	public ISettings getSettings() {
		// Built on first use and then reused, so every caller shares one AndroidSettings;
		// AndroidOptionsScreen casts the result back to that type.
		if(androidSettings==null)
			androidSettings = new AndroidSettings(this);
		return androidSettings;
	}

	@Override
	public void setupGamepad() {
	}

	
	@Override
	public void bringDownGamepad() {
	}

	@Override
	public IXMLReader createXMLReader() {
		return new JavaXMLReader(this);
	}

	@Override
	public IXMLWriter createXMLWriter() {
		return new JavaXMLWriter();
	}

	@Override
	public IGamepadInput getGamepadInput() {
		return dummyGI;
	}

	@Override
	public String getAudioExtension() {
		return "ogg";
	}

	@Override
	public String getExternalPrefix() {
		return ".Rico/";
	}
}
