// Stand-in for PageIndicatorView's RtlMode: On reverses the dots' order, Auto reverses it when
// the view's layout direction is right-to-left, Off never does.
package com.rd.draw.data

enum class RtlMode {
    On, Off, Auto
}
