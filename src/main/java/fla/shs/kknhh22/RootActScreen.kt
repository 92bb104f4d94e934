package fla.shs.kknhh22

import androidx.appcompat.app.AppCompatActivity

// The screen that a subscriber reaches.
class RootActScreen : AppCompatActivity()
