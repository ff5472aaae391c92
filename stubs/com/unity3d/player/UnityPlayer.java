// Stand-in for Unity's player class (Unity itself is not rebuilt here): only the member that the
// Android layer reads, the activity that Unity's player is running in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
