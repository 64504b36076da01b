// Stand-in for the com.redfoundry.viz runtime, which no registry serves: only what the app calls.
package com.redfoundry.viz.interfaces;

import com.redfoundry.viz.LoadView;

/** An activity that passes its callbacks on to a LoadView. */
public interface RFActivityInterface {
	LoadView getLoadView();
}
