/*
 * State for a tag-browsing screen: the trending tags, the chosen tag with its posts, and separate
 * flags for tag, post, refresh and paging loads.
 */
package com.cyrerel.app.ui.home

import com.cyrerel.app.data.model.Post
import com.cyrerel.app.data.model.TrendingTag

/**
 * Defaults describe an empty screen: nothing selected, page 1, no more pages, and update time 0.
 */
data class CategoriesUiState(
    // 标签列表
    val trendingTags: List<TrendingTag> = emptyList(),
    
    // 当前选中的标签
    val selectedTag: TrendingTag? = null,
    
    // 标签下的帖子
    val posts: List<Post> = emptyList(),
    
    // Loading状态
    val isLoadingTags: Boolean = false,
    val isLoadingPosts: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    
    // 分页
    val hasMorePosts: Boolean = false,
    val currentPostPage: Int = 1,
    
    // 错误信息
    val error: String? = null,
    
    // 更新时间
    val lastUpdateTime: Long = 0
)
