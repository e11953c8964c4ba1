/*
 * Holds a list of experiment references and a list of variant definitions, storing the given lists
 * themselves rather than copies.
 */
package com.apptimize;

import java.util.List;

final class VariantGroup {
    private final List<ExperimentReference> experiments;
    private final List<VariantDefinition> variants;

    VariantGroup(List<ExperimentReference> experiments, List<VariantDefinition> variants) {
        this.experiments = experiments;
        this.variants = variants;
    }
}
