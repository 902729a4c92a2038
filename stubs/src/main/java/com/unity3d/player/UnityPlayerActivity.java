// Stand-in for Unity's player activity (not Unity's code): a plain Activity that plays the game's screen.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
