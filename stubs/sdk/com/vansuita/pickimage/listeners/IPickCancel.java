// Stand-in for the image pick dialog library's cancel listener (an outside library not served).
package com.vansuita.pickimage.listeners;

public interface IPickCancel {

    void onCancelClick();
}
