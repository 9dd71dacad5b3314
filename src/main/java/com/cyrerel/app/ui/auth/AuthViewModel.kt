package com.cyrerel.app.ui.auth

import androidx.lifecycle.ViewModel
import com.cyrerel.app.data.repository.CyrerelRepository
import javax.inject.Inject

class AuthViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel()
