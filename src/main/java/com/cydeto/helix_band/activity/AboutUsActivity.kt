/*
 * Shows an about screen whose rows either close it, open an external web page, or pop up a dialog
 * with disclaimer or contact text. onCreate inflates the layout and then calls init, which makes
 * the activity itself the click listener for five views. onClick tells the clicked view apart by
 * comparing it with fresh findViewById lookups. The two dialog rows share showDialogConsent, which
 * uses its flag to choose the title and body text.
 */
package com.cydeto.helix_band.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.cydeto.helix_band.R

class AboutUsActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        init()
    }

    fun init(){
        findViewById<ImageView>(R.id.iVBack).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.con_warranty).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.con_website).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.con_disclaimer).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.con_contactUs).setOnClickListener(this)

    }

    override fun onClick(v: View?) {

        // Views are compared by identity, so a view that is not one of the five wired in init
        // falls through every branch and nothing happens.
        if(v == findViewById<ImageView>(R.id.iVBack)) {
            finish()

        } else if(v == findViewById<ConstraintLayout>(R.id.con_warranty)){
            // ACTION_VIEW hands the warranty document link to whichever installed app handles web
            // links; this screen stays underneath.
            var i: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bandmaker.example/wp-content/uploads/2021/03/SERVICE-POLICY-Tech-Products.pdf"))
            startActivity(i)

        }else if(v == findViewById<ConstraintLayout>(R.id.con_website)){
            var i: Intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.bandmaker.example"))
            startActivity(i)

        }else if(v == findViewById<ConstraintLayout>(R.id.con_disclaimer)){
            // Flag 1 selects the disclaimer text and flag 2 selects the contact text in the shared
            // dialog.
            showDialogConsent(1, this)

        }else if(v == findViewById<ConstraintLayout>(R.id.con_contactUs)){
            showDialogConsent(2, this)

        }
    }

    override fun onResume() {
        super.onResume()
        // Lifecycle calls are logged at error level under the tag "Aboutus".
        Log.e("Aboutus","onResume")
    }

    override fun onPause() {
        super.onPause()
        Log.e("Aboutus","onPause")
    }

    /*---------------------------------Show dialog---------------------------------*/
    private fun showDialogConsent(Flag: Int, context: Context?){
        // The context is force-unwrapped, so a null argument throws here; both callers pass the
        // activity.
        val dialog = Dialog(context!!)
        dialog.setContentView(R.layout.disclaimer_contactus_dialog)
        val xTvTittle = dialog.findViewById(R.id.xTvTittle) as TextView
        val xTvDisclaimerContactUs = dialog.findViewById(R.id.xTvDisclaimerContactUs) as TextView
        val xTvDisclaimerContactUs1 = dialog.findViewById(R.id.xTvDisclaimerContactUs1) as TextView
        val xButtonOK = dialog.findViewById(R.id.xButtonOK) as TextView

        // The layout's second body view is hidden because each flag fills only one body text.
        xTvDisclaimerContactUs1.visibility = View.GONE

        // A flag other than 1 or 2 leaves the title and body as the layout defines them.
        when (Flag) {
            1 -> {
                xTvTittle.text = "Disclaimer"
                xTvDisclaimerContactUs.text = context.resources.getString(R.string.disclaimer_text)
            }
            2 -> {
                xTvTittle.text = "Contact Us"
                xTvDisclaimerContactUs.text = context.resources.getString(R.string.contact_us_text)
            }
        }
        // The dialog spans the full screen width and is only as tall as its content; the
        // transparent window background lets the layout's own background show.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

        // The OK button only dismisses the dialog; a back press or a touch outside also closes it
        // because of the two flags set above.
        xButtonOK.setOnClickListener {
            dialog.dismiss()
        }
    }

}
