/*
 * Holds one experiment's configuration parsed from JSON and turns it back into JSON or a
 * single-experiment VariantGroup. fromJson hands the same JSON object to Targeting and
 * TriggerSettings, and toJson lets them write their own keys into the output before name,
 * description and variants are added. As a ConditionSource it exposes triggers from the settings
 * and filters from the targeting; as a ConfigNode it is a leaf that hands itself to a visitor.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentConfig implements ConditionSource, ConfigNode {
    private final String name;
    private final String description;
    private final Targeting targeting;
    private final TriggerSettings settings;
    private final List<VariantDefinition> variants;
    /**
     * Keys and messages used by fromJson and toJson, addressed by index; the indices fromJson
     * reads differ from those toJson writes.
     */
    private static final String[] STRINGS = {
            unmask(""), unmask(""), unmask(""), unmask(""), unmask(""),
            unmask(""), unmask(""), unmask(""), unmask("")
    };

    // Strings are stored masked; each character is XOR-ed with a five-value key.
    private static String unmask(String masked) {
        int[] key = {118, 126, 40, 28, 61};
        char[] chars = masked.toCharArray();
        int i = 0;
        while (i < chars.length) {
            // The key cycles every five characters, e.g. character 7 is XOR-ed with key[2], which
            // is 40.
            chars[i] = (char) (chars[i] ^ key[i % 5]);
            i++;
        }
        return new String(chars).intern();
    }

    ExperimentConfig(String name, String description, Targeting targeting, TriggerSettings settings, List<VariantDefinition> variants) {
        this.name = name;
        this.description = description;
        this.targeting = targeting;
        this.settings = settings;
        // A read-only view, so a later change to the caller's list still shows through.
        this.variants = Collections.unmodifiableList(variants);
    }

    public static ExperimentConfig fromJson(JSONObject obj, SessionContext sessionContext) throws ValidationException {

        String name = obj.optString(STRINGS[3]);

        // An absent or empty name falls back to a default string; the description below follows
        // the same rule.
        if (name == null || "".equals(name)) {
            name = STRINGS[5];
        }

        String description = obj.optString(STRINGS[2]);

        if (description == null || "".equals(description)) {
            description = STRINGS[4];
        }

        Targeting targeting = Targeting.fromJson(obj, sessionContext);
        TriggerSettings settings = TriggerSettings.fromJson(obj, sessionContext);

        JSONArray variantDefJsonArray = obj.optJSONArray(STRINGS[1]);
        // Unlike name and description, a missing variants array has no default and rejects the
        // whole config.
        if (variantDefJsonArray == null) {
            throw new ValidationException(STRINGS[0]);
        }

        List<VariantDefinition> variants = VariantDefinition.listFromJson(variantDefJsonArray);

        return new ExperimentConfig(name, description, targeting, settings, variants);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        targeting.writeTo(obj);
        settings.writeTo(obj);
        obj.put(STRINGS[8], name);
        obj.put(STRINGS[7], description);


        if (variants != null) {
            obj.put(STRINGS[6], VariantDefinition.listToJson(variants));
        }

        return obj;
    }

    public VariantGroup toVariantGroup() {
        List<ExperimentReference> experiments = new ArrayList<>();
        experiments.add(new ExperimentReference(description, name));
        return new VariantGroup(experiments, variants);
    }

    @Override
    public List<RuleCondition> getTriggers() {
        return settings.getTriggers();
    }

    @Override
    public List<RuleCondition> getFilters() {
        return targeting.getFilters();
    }

    @Override
    public boolean accept(EventVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return Collections.emptyList();
    }
}
