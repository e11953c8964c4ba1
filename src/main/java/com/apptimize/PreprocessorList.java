package com.apptimize;

// An immutable chain of preprocessors; rest() is null after the last one.
final class PreprocessorList {
    private final Preprocessor first;
    private final PreprocessorList rest;

    PreprocessorList(Preprocessor first, PreprocessorList rest) {
        this.first = first;
        this.rest = rest;
    }

    Preprocessor first() {
        return first;
    }

    PreprocessorList rest() {
        return rest;
    }
}
