package com.cyrerel.app.ui.home

import androidx.lifecycle.ViewModel
import com.cyrerel.app.data.repository.CyrerelRepository
import javax.inject.Inject

class HomeViewModel @Inject constructor(
    private val repository: CyrerelRepository
) : ViewModel()
