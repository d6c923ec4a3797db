// Stand-in for PageIndicatorView's AnimationType: NONE marks the selected dot by filling it,
// SCALE also draws it larger.
package com.rd.animation.type

enum class AnimationType {
    NONE, SCALE
}
