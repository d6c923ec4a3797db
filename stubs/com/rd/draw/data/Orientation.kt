// Stand-in for PageIndicatorView's Orientation: the direction the dots are laid out in.
package com.rd.draw.data

enum class Orientation {
    HORIZONTAL, VERTICAL
}
