/*
 * Final CaptureActivity subclass from the barcode scanner library, adding no behavior of its own.
 */
package com.dramelor.ziktalk2.ui.reusable;

import com.journeyapps.barcodescanner.CaptureActivity;

public final class CaptureActivityPortrait extends CaptureActivity {
    public CaptureActivityPortrait() {
        super();
    }
}
