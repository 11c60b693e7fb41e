/*
 * Models a value of a given JavaClass as a set of named variables and renders it as source text.
 * The constructor fills the variables from the type. The definition methods read them back through
 * getAssigned, getActualDefinition and getAssignDefinition inherited from Scope. Annotation types
 * render as "@Type(...)", any other type as a constructor call "new Type(...)", and toString
 * returns the same text.
 */
package com.talvetec.code;

import com.talvetec.util.bean.CustomInstance;
import com.talvetec.util.bean.Transient;

import java.util.List;

/**
 * Instance of a class or annotation type, holding one variable per annotation element or per non-static accessor.
 */
public class Instance extends Scope implements CustomInstance {

    private JavaClass type;

    public Instance(JavaClass type) {
        this.type = type;

        // An annotation's elements are its methods: each becomes a variable named after the method
        // and typed by its return type.
        if (type.getDefinition() == JavaClass.Definition.ANNOTATION) {
            for (JavaMethod javaMethod : type.getMethods()) {
                JavaVariable variable = new JavaVariable(javaMethod.getReturnType(), javaMethod.getName());
                add(variable);
            }
        } else {
            for (JavaClass.Accessor accessor : type.getAccessors().values()) {

                // ignore static
                if (accessor.isStatic()) {
                    continue;
                }

                JavaVariable variable = new JavaVariable(accessor.getType(), accessor.getName());
                add(variable);
            }
        }
    }

    @Override
    public JavaVariable get(String name) {
        // Generator calls this with "value" to set the single element of Default and Name
        // annotations before rendering them.
        return super.get(name);
    }

    @Override
    public JavaClass getType() {
        return type;
    }

    @Transient
    public String getDefinition() {
        if (type.getDefinition() == JavaClass.Definition.ANNOTATION) {
            return getAnnotationDefinition();
        }
        return getClassDefinition();
    }

    @Transient
    public String getClassDefinition() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("new ");
        buffer.append(type.getTypeName(false));
        buffer.append("(");
        buffer.append(getActualDefinition());
        buffer.append(")");
        return buffer.toString();
    }

    @Transient
    public String getAnnotationDefinition() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("@");
        buffer.append(type.getTypeName(false));

        List<JavaVariable> assigned = getAssigned();
        // With no assigned element the bare "@Type" is printed; a single assigned "value" gives
        // "@Type(x)", and anything else goes through getAssignDefinition.
        if (assigned.size() > 0) {
            buffer.append("(");

            // unnecessary to write "value = " if 'value' is the only assigned element
            if (assigned.size() == 1 && "value".equals(assigned.get(0).getName())) {
                buffer.append(assigned.get(0).getValueDefinition());
            } else {
                buffer.append(getAssignDefinition());
            }

            buffer.append(")");
        }
        return buffer.toString();
    }

    @Override
    public String toString() {
        return getDefinition();
    }
}
