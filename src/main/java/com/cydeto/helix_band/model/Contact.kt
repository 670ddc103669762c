/*
 * Holds a contact's mobile, name, img and id; as a data class it gets value-based equality and
 * copy.
 */
package com.cydeto.helix_band.model

data class Contact(

    var mobile: String, var name: String, var img: String, var id: Int
)
