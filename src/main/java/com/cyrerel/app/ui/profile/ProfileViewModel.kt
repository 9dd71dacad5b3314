package com.cyrerel.app.ui.profile

import androidx.lifecycle.ViewModel
import com.cyrerel.app.data.repository.CyrerelRepository
import javax.inject.Inject

class ProfileViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel()
