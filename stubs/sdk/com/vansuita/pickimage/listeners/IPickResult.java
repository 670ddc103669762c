// Stand-in for the image pick dialog library's result listener (an outside library not served).
package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

public interface IPickResult {

    void onPickResult(PickResult result);
}
