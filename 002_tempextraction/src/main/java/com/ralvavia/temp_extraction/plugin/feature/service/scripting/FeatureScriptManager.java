/*
 * Evaluates the dice and arithmetic expressions of feature effects in a Nashorn engine that is
 * built fresh for each call, with the call's objects bound and each file under res/scripts loaded.
 * Numeric evaluation runs in a fixed order: dice(...) terms are rolled through DieRollParser, then
 * top-level function calls are run, then lock markers are stripped and the rest is evaluated to an
 * int. When an effect multiplies, rolled and computed values are scaled by the bound mult and
 * wrapped in lock(...) so later steps do not scale them again. Rolled dice terms gather in
 * instance stacks and are joined into a readable expression at the end.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.scripting;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.MultApplyType;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.roller.DieRollParser;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;

/**
 * Holds mutable stacks and strings that the evaluation steps write and read, so every caller using
 * the instance from getInstance shares them; the public constructor still allows separate
 * instances with their own state.
 */
public class FeatureScriptManager {
    // split pattern that keeps the delimiter as its own token
    public static final String WITH_DELIMITER = "((?<=%1$s)|(?=%1$s))";
    private static final Logger lg = Logger.getLogger(FeatureScriptManager.class);
    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to an
     * object whose construction another thread has not finished.
     */
    private static volatile FeatureScriptManager instance = null;
    private Set<String> methods;//holds methods of running script fuctions for users to pick from when editing

    /**
     * Filled and emptied again by parseExpression: one entry per function call found, the text
     * after its opening parenthesis here and the call name in _callType.
     */
    private Stack<String> _expression = new Stack();
    private Stack<String> _callType = new Stack();
    /**
     * Readable form of the dice rolled in the last numeric evaluation, set by
     * processPublicExpression and copied onto the effect by evalExpression(FeatureEffect, ...).
     */
    private String processedExpression = "";

    /**
     * Each resolved dice term, in parentheses, pushed by processDiceEntries and drained by
     * processPublicExpression.
     */
    private Stack<String> publicExpression = new Stack<>();
    /**
     * Pairs of a plus sign and one rolled value, pushed for each value the roll parser reports in
     * processDiceEntries.
     */
    private Stack<String> publicDice = new Stack<>();

    public FeatureScriptManager() {
    }

    public static FeatureScriptManager getInstance() {
        // Reads the volatile field once into a local so the common, already-created path costs a
        // single volatile read; the second check inside the lock stops two threads that both saw
        // null from creating two instances.
        FeatureScriptManager localInstance = instance;

        if (localInstance == null) {
            synchronized (FeatureScriptManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new FeatureScriptManager();
                }
            }
        }
        return localInstance;
    }

    /**
     * Converts a script engine result to Integer: null gives 0, Long is narrowed with
     * Math.toIntExact and throws ArithmeticException outside the int range, Float is rounded (2.5f
     * gives 3), Double is truncated toward zero (2.9 gives 2, -2.9 gives -2), String is parsed and
     * throws NumberFormatException when not an integer, and any other type gives 0.
     */
    public static Integer castToInt(Object value) throws IllegalArgumentException {
        if (value == null) {
            return 0;
        }

        if (Boolean.TYPE == value.getClass()) {
            throw new IllegalArgumentException("Cant cast");
        }
        if (Byte.TYPE == value.getClass()) {
            return ((Byte) value).intValue();
        }
        if (Byte.class == value.getClass()) {
            return ((Byte) value).intValue();
        }
        if (Short.class == value.getClass()) {
            return ((Short) value).intValue();
        }
        if (Integer.class == value.getClass()) {
            return ((Integer) value);
        }
        if (Long.class == value.getClass()) {
            return Math.toIntExact((Long) value);
        }
        if (Float.class == value.getClass()) {
            return Math.round((Float) value);
        }
        if (Double.class == value.getClass()) {
            return ((Double) value).intValue();
        }
        if (String.class == value.getClass()) {
            return Integer.parseInt((String) value);
        }
        return 0;
    }

    private String[] splitKeepDelimiter(String line, String delimiter) {
        return line.split(String.format(WITH_DELIMITER, delimiter));
    }

    /**
     * Binds feature, caster, target, a new Light, the effect and, for multiple effects, mult and
     * classLevel, then runs the full dice, function and lock pipeline; unlike
     * evalExpression(FeatureEffect, ...) it does not copy the readable dice text onto the effect.
     */
    public Integer evalExpression(CreatureTemplate target, String expression, FeatureEffect effect, FeatureBehaviorInProgress inProgress) {
        Map<String, Object> bind = new HashMap<>();
        bind.put(ScriptTokens.FEATURE, inProgress);
        bind.put(ScriptTokens.CASTER, inProgress.getCaster().getTemplate());
        bind.put("light", new Light());
        bind.put(ScriptTokens.TARGET, target);
        bind.put("effect", effect);
        if (effect.isMultipleEffect()) {
            bind.put("mult", effect.getEffectMultiplyingSettings().getCalculatedMultipler());
            bind.put("classLevel", effect.getEffectMultiplyingSettings().getCalculatedClassLevel());
        }
        // Scaling is applied only when the effect is multiple and its apply type is Multiply;
        // other multiple effects still get mult and classLevel bound for scripts to read, but
        // nothing is scaled automatically.
        final boolean mult = effect.isMultipleEffect() && effect.getEffectMultiplyingSettings().getMultApplyType().equals(MultApplyType.Multiply);
        ScriptEngine nashorn = getScriptEngine(bind);
        return processDiceAndMult(expression, mult, nashorn);
    }

    /**
     * Binds the class binder instead of an effect and never scales.
     */
    public Integer evalExpression(CreatureTemplate target, String expression, FeatureBehaviorInProgress inProgress, CreatureClassBinder classBinder) {
        Map<String, Object> bind = new HashMap<>();
        bind.put(ScriptTokens.FEATURE, inProgress);
        bind.put(ScriptTokens.CASTER, inProgress.getCaster().getTemplate());
        bind.put(ScriptTokens.TARGET, target);
        bind.put("classBinder", classBinder);
        ScriptEngine nashorn = getScriptEngine(bind);
        return processDiceAndMult(expression, false, nashorn);
    }


    /**
     * Binds only feature and caster; a script error during the final evaluation is printed and
     * yields 0.
     */
    public Integer evalExpression(String expression, FeatureBehaviorInProgress inProgress) {
        Map<String, Object> bind = new HashMap<>();
        bind.put(ScriptTokens.FEATURE, inProgress);
        bind.put(ScriptTokens.CASTER, inProgress.getCaster().getTemplate());
        ScriptEngine nashorn = getScriptEngine(bind);
        return processDiceAndMult(expression, false, nashorn);

    }

    /**
     * Reads the expression from the effect's action value and afterwards stores the readable dice
     * text on the effect, so the effect shows the dice rolled for this very evaluation.
     */
    public Integer evalExpression(FeatureEffect effect, FeatureBehaviorInProgress inProgress) {
        Map<String, Object> bind = new HashMap<>();
        bind.put(ScriptTokens.FEATURE, inProgress);
        bind.put(ScriptTokens.CASTER, inProgress.getCaster().getTemplate());
        if (effect.isMultipleEffect()) {
            bind.put("mult", effect.getEffectMultiplyingSettings().getCalculatedMultipler());
            bind.put("classLevel", effect.getEffectMultiplyingSettings().getCalculatedClassLevel());
        }
        final boolean mult = effect.isMultipleEffect() && effect.getEffectMultiplyingSettings().getMultApplyType().equals(MultApplyType.Multiply);

        ScriptEngine nashorn = getScriptEngine(bind);
        int retv = processDiceAndMult(effect.getActionValue().getExpression(), mult, nashorn);
        // Must follow processDiceAndMult: processedExpression is rebuilt during its final step and
        // otherwise holds the previous evaluation's text.
        effect.setPublicExpression(processedExpression);
        return retv;
    }

    // runs the effect's script: the script defines a function of its own name, which is called once
    // for each target (once without one when there are none) with feature, caster, target and effect bound
    public void runEffectScript(List<AbstractCreatureInPlay> targets, FeatureEffectInProgress effectInProgress) {
        Script script = effectInProgress.getEffect().getScript();
        if (null == script || null == script.getScript()) return;
        FeatureBehaviorInProgress inProgress = effectInProgress.getFeatureBehaviorInProgress();
        // Copied so adding the null placeholder never changes the caller's list; the placeholder
        // makes the script run once with a null target when the list is empty.
        List<AbstractCreatureInPlay> runFor = new ArrayList<>(targets);
        if (runFor.isEmpty()) runFor.add(null);
        for (AbstractCreatureInPlay target : runFor) {
            Map<String, Object> bind = new HashMap<>();
            bind.put(ScriptTokens.FEATURE, inProgress);
            bind.put(ScriptTokens.CASTER, inProgress.getCaster().getTemplate());
            bind.put(ScriptTokens.TARGET, null == target ? null : target.getTemplate());
            bind.put("effect", effectInProgress.getEffect());
            // A new engine per target, so variables the script sets for one target do not carry
            // into the next, and each run loads res/scripts again.
            ScriptEngine nashorn = getScriptEngine(bind);
            try {
                nashorn.eval(script.getScript());
                ((Invocable) nashorn).invokeFunction(script.getName());
            } catch (ScriptException | NoSuchMethodException e) {
                // Only the message is logged and the loop goes on with the next target.
                lg.error("Script " + script.getName() + " failed: " + e.getMessage());
            }
        }
    }

    /**
     * Resolves every func(...) group, innermost first through recursion, then tries to evaluate
     * the whole text: for "func(2*3)+1" the group "(2*3)" evaluates to 6, the text becomes "6+1"
     * and the result is "7". Text the engine cannot evaluate, such as "(2d6)", comes back
     * unchanged, which is how dice terms keep their form.
     */
    private String evalFuncs(String expression, ScriptEngine engine) {
        List<String> funcEquations = parseFunctionCallArgs(expression, ScriptTokens.FUNCTION_CALL);
        for (String funcEquation : funcEquations
        ) {
            String funcResult = "";
            // Dice inside the argument are rolled first, unscaled, and added to the readable dice
            // text, so the argument is plain arithmetic by the time it is evaluated.
            if (funcEquation.contains(ScriptTokens.DICE_FUNCTION_CALL)) {
                funcResult = evalFuncs(processDiceEntries(funcEquation, false, true, engine), engine);
            } else if (funcEquation.contains(ScriptTokens.FUNCTION_CALL)) {
                funcResult = evalFuncs(funcEquation, engine);
            } else {
                funcResult = evalFuncs(funcEquation, engine);
            }
            // The parsed group lacks the func prefix, so it is put back to match the text as
            // written; every identical call is replaced by the same result.
            expression = expression.replace(ScriptTokens.FUNCTION_CALL + funcEquation, funcResult);
        }
        String eval = null;
        try {
            eval = String.valueOf(runEngine(expression, engine));
            return eval;
        } catch (ScriptException e) {
            return expression;
        }
    }

    /**
     * Evaluates in the given engine, so bound objects and res/scripts functions are visible; the
     * result goes through castToInt, so a String result that is not an integer throws
     * NumberFormatException rather than ScriptException.
     */
    private Integer runEngine(String expression, ScriptEngine engine) throws ScriptException {
        Integer eval = null;
        eval = castToInt(engine.eval(expression));
        return eval;
    }

    /**
     * Builds a new Nashorn engine, puts the given map in engine scope, and evaluates each file in
     * res/scripts so the functions they define can be called by expressions.
     */
    private ScriptEngine getScriptEngine(Map<String, Object> bind) {
        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine nashorn = manager.getEngineByName("nashorn");
        Bindings bindings = new SimpleBindings(bind);

        //loads files
        try {
            nashorn.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
            // Resolved from the process working directory, so the scripts are found only when the
            // program starts from the folder holding res.
            String path = new File(".").getCanonicalPath() + "/res/scripts/";
            File folder = new File(path);
            File[] fs = folder.listFiles();
            // Resets the set that getAvailableScriptMethods fills, so its next call rebuilds the
            // list from the folder.
            methods = new HashSet<String>();
            // listFiles returns null when the folder is missing, which the null check turns into
            // zero iterations; a script or read error ends loading at that file and is logged.
            for (int i = 0; null != fs && i < fs.length; i++) {
                try (FileReader reader = new FileReader(fs[i])) {
                    nashorn.eval(reader);
                }
            }
        } catch (ScriptException | IOException e) {
            lg.error(e.getMessage());
        }
        return nashorn;
    }

    //gets all file names in res/scripts
    // adds () to the end of each name
    private void setMethodsArray() {
        try {
            String path = new File(".").getCanonicalPath() + "/res/scripts/";
            File folder = new File(path);
            File[] fs = folder.listFiles();
            methods = new HashSet<String>();
            for (int i = 0; null != fs && i < fs.length; i++) {
                String name = fs[i].getName();
                // The name offered is the file name without its extension plus "()", so heal.js is
                // listed as heal().
                methods.add(FilenameUtils.removeExtension(name) + "()");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //returns set of available script methods
    public Set<String> getAvailableScriptMethods() {
        // Built lazily and rebuilt whenever empty, which includes after any getScriptEngine call,
        // since that resets the set.
        if (null == methods || methods.size() <= 0) {
            setMethodsArray();
        }
        return methods;
    }

    /**
     * Each match of a run of letters, digits and dots followed by "(" counts one level and pushes
     * the name without "(" and the text after it: "max(min(1,2),3)" pushes max with "min(1,2),3)"
     * and then min with "1,2),3)". The second loop pops one pair per level, so both stacks end at
     * the size they had on entry.
     */
    public void parseExpression(String expression) {
        String regex = "([.a-zA-Z0-9]+?[\\(])";
        Pattern funcPattern = Pattern.compile(regex);
        Matcher m = funcPattern.matcher(expression);
        int level = 0; // when level gets back to 0 the expression is complete
        String type = "";
        String content = "";
        while (m.find()) {
            level++;
            type = m.group(1);
            type = type.substring(0, type.length() - 1);
            content = expression.substring(m.end());
            if (type != null) _callType.push(type);
            if (content != null) _expression.push(content);
        }

        while (level > 0) {
            type = _callType.pop();
            content = _expression.pop();

            level--;
        }
    }

    /**
     * Returns, for each call of functionName, its argument text including the outermost
     * parentheses: "dice(2d6)+dice((1d4)+1)" gives "(2d6)" and "((1d4)+1)". The scan resumes after
     * the closing parenthesis, so calls nested in a captured argument are not listed separately;
     * callers reach them by recursing on the argument. An unclosed call adds nothing.
     */
    public List<String> parseFunctionCallArgs(String expression, String functionName) {
        Stack<Integer> level = new Stack<>();
        List<String> params = new ArrayList<>();

        for (int i = 0; i < expression.length(); i++) {
            if (i + functionName.length() <= expression.length() && expression.substring(i, i + functionName.length()).equals(functionName)) {
                i += functionName.length();
                while (i < expression.length()) {
                    if (expression.charAt(i) == '(') level.add(i);
                    if (expression.charAt(i) == ')') {
                        // Depth one means this ")" closes the parenthesis opened first after the
                        // name, ending the argument.
                        if (level.size() == 1) {
                            String exp = expression.substring(level.pop(), i + 1);
                            params.add(exp);
                            break;
                        } else {
                            level.pop();
                        }
                    }
                    i++;
                }
            }
        }
        return params;
    }

    /**
     * Binds feature, caster and, for multiple effects, mult and classLevel, then resolves
     * func(...) calls and plain function calls while leaving every dice(...) term unrolled; no
     * scaling happens here.
     */
    public String processRollOnceDiceExpressions(String expression, FeatureEffect effect, FeatureBehaviorInProgress inProgress) {
        Map<String, Object> bind = new HashMap<>();
        bind.put(ScriptTokens.FEATURE, inProgress);
        bind.put(ScriptTokens.CASTER, inProgress.getCaster().getTemplate());
        if (effect.isMultipleEffect()) {
            bind.put("mult", effect.getEffectMultiplyingSettings().getCalculatedMultipler());
            bind.put("classLevel", effect.getEffectMultiplyingSettings().getCalculatedClassLevel());
        }
        return runRollEachTimeProcessing(expression, bind);
    }

    public String resolveToOldDiceFormat(String expression, FeatureBehaviorInProgress inProgress) {
        Map<String, Object> bind = new HashMap<>();
        bind.put(ScriptTokens.FEATURE, inProgress);
        bind.put(ScriptTokens.CASTER, inProgress.getCaster().getTemplate());
        return runRollEachTimeProcessing(expression, bind);
    }

    public String processRollOnceDiceExpressions(String expression, FeatureBehaviorInProgress inProgress) {
        Map<String, Object> bind = new HashMap<>();
        bind.put(ScriptTokens.FEATURE, inProgress);
        bind.put(ScriptTokens.CASTER, inProgress.getCaster().getTemplate());
        return runRollEachTimeProcessing(expression, bind);
    }

    /**
     * For "dice(func(1+1)d6)+2" the func group evaluates to 2, the engine cannot evaluate "(2d6)"
     * so it stays as text, and the function step skips the dice call, giving "dice(2d6)+2".
     */
    private String runRollEachTimeProcessing(String expression, Map<String, Object> bind) {
        ScriptEngine nashorn = getScriptEngine(bind);
        // A null expression gives an empty string; the engine, with its script loading, has
        // already been built by then.
        if (null == expression) return "";
        expression = processDiceEntries(expression, false, false, nashorn);
        expression = processJSFunctionCalls(expression, false, nashorn);

        return expression;
    }

    //rolls dice, evaluates function calls and returns the final value
    private Integer processDiceAndMult(String expression, boolean mult, ScriptEngine nashorn) {
            // Dice are rolled first so calls wrapping them no longer contain dice text and can be
            // evaluated by processJSFunctionCalls; lock markers are removed only at the end, after
            // every step that could scale a value.
            expression = processDiceEntries(expression, mult, true, nashorn);
            expression = processJSFunctionCalls(expression, mult, nashorn);
            return removeLocksAndEval(expression, nashorn);

    }

    //looks for single level expressions and sends them for eval
    private String processJSFunctionCalls(String expression, boolean mult, ScriptEngine nashorn) {
        // Each top-level call found by findTopFunctions is evaluated and replaced in the text;
        // calls containing lock (already scaled) or dice (not yet rolled) are left alone. With
        // mult 2, a call that evaluates to 3 becomes "lock(6)".
        List<String> tops = findTopFunctions(expression);
        for (String top : tops
        ) {
            if (!top.contains("lock") && !top.contains("dice")) {
                try {
                    String eval = "0";
                    if (mult) {
                        eval = String.valueOf(runEngine(top + "*mult", nashorn));
                        expression = expression.replace(top, "lock(" + eval + ")");
                        continue;
                    }
                    eval = String.valueOf(runEngine(top, nashorn));
                    expression = expression.replace(top, eval);
                } catch (ScriptException e) {
                    e.printStackTrace();
                }
            }
        }
        return expression;
    }

    /**
     * Handles each dice(...) argument, last first: func groups inside it are evaluated, with mult
     * the count and bonus are scaled, and with resolve the term is rolled, recorded for the
     * readable text and replaced by its total. Without resolve the argument is only rewritten in
     * place and keeps its dice prefix.
     */
    private String processDiceEntries(String expression, boolean mult, boolean resolve, ScriptEngine nashorn) {
        List<String> diceEquations = parseFunctionCallArgs(expression, ScriptTokens.DICE_FUNCTION_CALL);
        Collections.reverse(diceEquations);
        for (String diceEquation : diceEquations
        ) {
            String rollResult = expression;

            if (diceEquation.contains(ScriptTokens.FUNCTION_CALL)) {
                rollResult = evalFuncs(diceEquation, nashorn);
            } else {
                rollResult = diceEquation;
            }
            if (mult) {
                rollResult = multDiceEquation(nashorn, rollResult);
            }
            if (resolve) {
                DieRollParser rollParser = new DieRollParser(rollResult);
                // Zero-dice terms are stripped from the readable text only; the roll itself uses
                // the full term. "(10d6)" also contains "0d" but the regex needs a sign right
                // before the 0, so it is pushed unchanged, while "(1d6+0d4)" becomes "(1d6)".
                if (!rollResult.toLowerCase().contains("0d")) {
                    publicExpression.push(rollResult);
                } else {
                    // strips zero-dice terms such as +0d6
                    String regex = "((?:[+-])0(?:[dD])\\d*)|^0(?:[dD])\\d*";
                    String rr = rollResult;
                    rr = rr.replaceAll(regex, "");
                    publicExpression.push(rr);
                }

                // get dice values from roller object and put into a stack

                final boolean showDice = true;
                if (showDice) {
                    int[] d = rollParser.getTree().getRollValues();
                    for (int i = 0; i < d.length; i++) {
                        publicDice.push("+");
                        publicDice.push(String.valueOf(d[i]));
                    }
                }
                // The total replaces the term, so later steps see a plain number.
                rollResult = rollParser.getTree().eval().toString();
                if (mult) {
                    // Locked so the function step and any later scaling leave alone a total whose
                    // dice count was already scaled.
                    rollResult = "lock(" + rollResult + ")";
                }
                // Only this term: an identical term gets its own roll on its own pass.
                expression = expression.replaceFirst(Pattern.quote(ScriptTokens.DICE_FUNCTION_CALL + diceEquation), Matcher.quoteReplacement(rollResult));
            } else {
                // Without resolve the prefix is kept so the result still reads as a dice term.
                expression = expression.replace(ScriptTokens.DICE_FUNCTION_CALL + diceEquation, ScriptTokens.DICE_FUNCTION_CALL + rollResult);
            }
        }
        return expression;
    }

    private String multDiceEquation(ScriptEngine nashorn, String rollResult) {

        // Applies only when the whole term is a parenthesised NdS with an optional operator and
        // bonus, counts and bonus starting with 1-9: with mult 2, "(2d6+3)" becomes "(4d6+6)" and
        // "(d6)" stays "(d6)". Anything else, such as "(2d6+0)" or "(1d4+1d6)", is returned
        // unchanged.
        Pattern p = Pattern.compile("\\(([1-9]\\d*)?d([1-9]\\d*)([-+/*]?([1-9]\\d*))?\\)");
        Matcher m = p.matcher(rollResult);
        String rr = rollResult;
        try {
            if (m.matches()) {
                // this sets the amount of  dice rolled i.e. 2d6 amount = 2;
                String amount = m.group(1);
                // this sets the bonus value, like the 3 in -3 or the 4 in +4
                // m.group(2) is the die size
                String add = m.group(4);
                // Rebuilt from its parts, so only the amount and the bonus are multiplied, not
                // the die size: "(2d2)" x3 is "(6d2)".
                rr = "(" + (amount == null ? "" : String.valueOf(runEngine(amount + "*mult", nashorn))) + "d" + m.group(2);
                if (add != null)
                    rr += m.group(3).substring(0, m.group(3).length() - add.length()) + runEngine(add + "*mult", nashorn);
                rr += ")";
            }

        } catch (ScriptException | IndexOutOfBoundsException | IllegalStateException e) {
            e.printStackTrace();
        }

        return rr;
    }

    /**
     * Pops the stack, so terms come out in reverse push order, undoing the last-first order of
     * processDiceEntries: for "dice(1d4)+dice(2d6)" the joined "(1d4)(2d6)" becomes "(1d4+2d6)"
     * and then "1d4+2d6". Adjacent terms are joined with "+" whatever operator stood between them
     * in the expression. Draining leaves the stack empty for the next evaluation.
     */
    private String processPublicExpression() {
        String retv = "";
        while (!publicExpression.isEmpty()) {
            retv += publicExpression.pop();
        }
        retv = retv.replaceAll("\\)\\(", "+");
        retv = retv.replaceAll("\\(", "");
        retv = retv.replaceAll("\\)", "");
        retv = retv.replaceAll("\\+$", "");
        processedExpression = retv;
        return retv;
    }

    /**
     * Removing the word lock leaves its parentheses, so "lock(12)+3" evaluates as "(12)+3", giving
     * 15. The readable dice text is built before evaluating, so it is updated even when evaluation
     * fails and 0 is returned.
     */
    private int removeLocksAndEval(String expression, ScriptEngine nashorn) {
        expression = expression.replaceAll(ScriptTokens.LOCK_CALL, "");
        processPublicExpression();
        try {
            return runEngine(expression, nashorn);
        } catch (ScriptException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * With mult, every token that is neither an operator nor contains lock is multiplied by mult:
     * for mult 3, "2+lock(4)" splits into 2, +, lock(4) and becomes "6+lock(4)".
     */
    private String multiplyNotLockedValues(String expression, boolean mult, ScriptEngine nashorn) {
        if (mult) {
            String[] split = splitKeepDelimiter(expression, "[-+*/]");
            StringBuilder builder = new StringBuilder(64);
            for (String val : split
            ) {
                //if its not the the result of a lock function call and its not a operator -+*/
                //then multiply
                if (!val.contains(ScriptTokens.LOCK_CALL) && !val.matches("[-+*/]")) {
                    try {
                        builder.append(String.valueOf(runEngine(val + "*mult", nashorn)));
                    } catch (ScriptException e) {
                        e.printStackTrace();
                    }
                } else {
                    builder.append(val);
                }
            }
            return builder.toString();
        } else return expression;
    }

    /**
     * Collects each top-level call: scanning starts at a letter, and a segment runs from that
     * letter to the ")" closing the first "(" after it. "f(g(1))+h(2)" gives "f(g(1))" and "h(2)";
     * g is not listed because the scan resumes after the closing parenthesis.
     */
    public List<String> findTopFunctions(String expression) {


        Stack<Integer> level = new Stack<>();
        List<String> params = new ArrayList<>();
        int i = 0;
        while (i < expression.length()) {
            if (Character.isLetter(expression.charAt(i))) {
                int methodStart = i;
                while (i < expression.length()) {
                    if (expression.charAt(i) == '(') level.add(i);
                    if (expression.charAt(i) == ')') {
                        if (level.size() == 1) {
                            params.add(expression.substring(methodStart, i + 1));
                            level.pop();

                            break;
                        } else {
                            level.pop();
                        }
                    }
                    i++;
                }
            }
            i++;
        }
        return params;
    }
}
