package com.apptimize;

import android.app.Activity;

class StyleApplyCallback extends ActivityCallback {

    final StyleUpdateTask owner;

    StyleApplyCallback(StyleUpdateTask owner) {
        this.owner = owner;
    }

    @Override
    public void run(Activity activity) {
        boolean skipLoops = WysiwygManager.skipLoops;
        // Skip if the first key no longer matches the style version this was posted for.
        if (! EqualityHelper.areEqual(
                owner.host.candidates.peekFirstKey(),
                owner.styleVersion)) {
            return;
        }
        owner.host.candidates.update(owner.styles);
        for (ViewBinding binding : owner.host.getBindings()) {
            binding.rebindStore(owner.host.candidates);
            if (skipLoops) break;
        }
    }

}
