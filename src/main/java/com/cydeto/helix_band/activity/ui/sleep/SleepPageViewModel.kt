/*
 * Maps a sleep section index, set through setIndex, into the observable text, e.g. index 0 yields
 * "Hello world from section: 0".
 */
package com.cydeto.helix_band.activity.ui.sleep

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

class SleepPageViewModel : ViewModel() {

    private val _index = MutableLiveData<Int>()
    val text: LiveData<String> = Transformations.map(_index) {
        "Hello world from section: $it"
    }

    fun setIndex(index: Int) {
        _index.value = index
    }

}
