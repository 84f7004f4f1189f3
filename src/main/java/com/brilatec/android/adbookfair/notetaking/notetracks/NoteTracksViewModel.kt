/*
 * Holds the shared NoteTakingUseCase for the note track screen and disposes of it when the
 * ViewModel is cleared.
 */
package com.brilatec.android.adbookfair.notetaking.notetracks

import android.arch.lifecycle.ViewModel

import com.brilatec.android.adbookfair.application.BrilatecApplication
import com.brilatec.android.adbookfair.notetaking.NoteTakingUseCase

class NoteTracksViewModel : ViewModel() {

    private val noteTakingUseCase = NoteTakingUseCase.getInstance(BrilatecApplication.getContext())

    override fun onCleared() {
        super.onCleared()
        noteTakingUseCase.dispose()
    }
}
