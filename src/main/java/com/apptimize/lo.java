package com.apptimize;

// Kind of v4 config node that V4ExperimentConfig's queries collect.
public interface lo extends V4ConfigNode {
}
