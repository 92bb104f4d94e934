/*
 * Looks up every view of the inflated purple_billing layout once, at construction, and exposes
 * each as a property.
 */
package fla.shs.kknhh22.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.*
import fla.shs.kknhh22.R

// View binding of purple_billing.xml, hand-written as no Gradle plugin runs here.
class PurpleBillingBinding(val root: View) {
    /**
     * The !! makes construction throw at once if the layout lacks any of these ids.
     */
    private fun <T : View> find(id: Int) = root.findViewById<T>(id)!!
    val purpltvPrivacy = find<TextView>(R.id.purpltvPrivacy)
    val purpltvTerms = find<TextView>(R.id.purpltvTerms)
    val purpltvTitle = find<TextView>(R.id.purpltvTitle)
    val purpltvFull = find<TextView>(R.id.purpltvFull)
    val purpltvFull1 = find<TextView>(R.id.purpltvFull1)
    val buttonClick = find<ImageView>(R.id.buttonClick)
    val resource = find<ProgressBar>(R.id.resource)
    val purpleVid = find<VideoView>(R.id.purpleVid)
    companion object {
        // Inflates with no parent, so the root's XML layout params are dropped until it is
        // attached.
        fun inflate(inflater: LayoutInflater) = PurpleBillingBinding(inflater.inflate(R.layout.purple_billing, null))
    }
}
