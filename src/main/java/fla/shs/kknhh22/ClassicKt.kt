package fla.shs.kknhh22

const val france = "big_progress"
