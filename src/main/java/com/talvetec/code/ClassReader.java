package com.talvetec.code;

import com.talvetec.util.ClassUtils;
import com.talvetec.util.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Reads the class file of a loaded class and lists its methods in class-file order, which is their source order.
 */
public class ClassReader<T> {

	/**
	 * A method of the class file with its reflected member and parameter names.
	 */
	public static class MethodInfo<T> {

		/**
		 * Kinds of class-file methods.
		 */
		public enum MethodType {
			CONSTRUCTOR, METHOD, STATIC_INITIALIZER
		}

		private MethodType type;
		private String name;
		private Method method;
		private Constructor<T> constructor;
		private int modifiers;
		private String[] parameterNames;

		public MethodType getType() {
			return type;
		}

		public String getName() {
			return name;
		}

		/**
		 * Get reflected method of a METHOD.
		 * 
		 * @return method
		 */
		public Method getMethod() {
			return method;
		}

		/**
		 * Get reflected constructor of a CONSTRUCTOR.
		 * 
		 * @return constructor
		 */
		public Constructor<T> getConstructor() {
			return constructor;
		}

		public int getModifiers() {
			return modifiers;
		}

		/**
		 * Get parameter names from the local variable table.
		 * 
		 * @return parameter names, null if the class file has none
		 */
		public String[] getParameterNames() {
			return parameterNames;
		}
	}

	private Map<String, MethodInfo<T>> methods = new LinkedHashMap<String, MethodInfo<T>>();

	/**
	 * Read the class file of a class.
	 * 
	 * @param type loaded class
	 * @return reader with the class's methods
	 */
	public static <T> ClassReader<T> get(Class<T> type) {
		ClassReader<T> classReader = new ClassReader<T>();
		try {
			InputStream inputStream = type.getResourceAsStream("/" + ClassUtils.getClassFile(type.getName()));
			if (inputStream == null) {
				throw new IllegalArgumentException("Class file of '" + type.getName() + "' not found");
			}
			new org.objectweb.asm.ClassReader(IOUtils.read(inputStream)).accept(classReader.new Visitor(type), 0);
		} catch (IOException exception) {
			throw new IllegalArgumentException("Error reading class file of '" + type.getName() + "'", exception);
		}
		return classReader;
	}

	/**
	 * Get methods keyed by name and descriptor.
	 * 
	 * @return methods in class-file order
	 */
	public Map<String, MethodInfo<T>> getMethods() {
		return methods;
	}

	/**
	 * Get array class of a component class.
	 * 
	 * @param componentType component class
	 * @return array class, null for null
	 */
	public static Class<?> toArray(Class<?> componentType) {
		return componentType == null ? null : Array.newInstance(componentType, 0).getClass();
	}

	/**
	 * Matches the class file's methods with the reflected members by descriptor.
	 */
	private class Visitor extends ClassVisitor {

		private Map<String, Method> reflectedMethods = new HashMap<String, Method>();
		private Map<String, Constructor<T>> reflectedConstructors = new HashMap<String, Constructor<T>>();

		@SuppressWarnings("unchecked")
		Visitor(Class<T> type) {
			super(Opcodes.ASM9);
			for (Method method : type.getDeclaredMethods()) {
				reflectedMethods.put(method.getName() + Type.getMethodDescriptor(method), method);
			}
			for (Constructor<?> constructor : type.getDeclaredConstructors()) {
				reflectedConstructors.put(Type.getConstructorDescriptor(constructor), (Constructor<T>) constructor);
			}
		}

		@Override
		public MethodVisitor visitMethod(int access, String name, String descriptor, String signature, String[] exceptions) {
			// Compiler-made methods such as bridges and lambda bodies are no part of the source.
			if ((access & Opcodes.ACC_SYNTHETIC) != 0) {
				return null;
			}
			final MethodInfo<T> methodInfo = new MethodInfo<T>();
			methodInfo.name = name;
			methodInfo.modifiers = access;
			if ("<clinit>".equals(name)) {
				methodInfo.type = MethodInfo.MethodType.STATIC_INITIALIZER;
			} else if ("<init>".equals(name)) {
				methodInfo.type = MethodInfo.MethodType.CONSTRUCTOR;
				methodInfo.constructor = reflectedConstructors.get(descriptor);
			} else {
				methodInfo.type = MethodInfo.MethodType.METHOD;
				methodInfo.method = reflectedMethods.get(name + descriptor);
			}
			methods.put(name + descriptor, methodInfo);

			// Parameters take the slots after "this"; long and double take two slots each.
			final Type[] argumentTypes = Type.getArgumentTypes(descriptor);
			final int[] slots = new int[argumentTypes.length];
			int slot = Modifier.isStatic(access) ? 0 : 1;
			for (int i = 0; i < argumentTypes.length; i++) {
				slots[i] = slot;
				slot += argumentTypes[i].getSize();
			}
			return new MethodVisitor(Opcodes.ASM9) {

				/** Label at the start of the code. */
				private Label first;

				@Override
				public void visitLabel(Label label) {
					if (first == null) {
						first = label;
					}
				}

				@Override
				public void visitLocalVariable(String name, String descriptor, String signature, Label start, Label end, int index) {
					// Parameters are in scope from the method's start; a later local may reuse a slot.
					if (start != first) {
						return;
					}
					for (int i = 0; i < slots.length; i++) {
						if (slots[i] == index) {
							if (methodInfo.parameterNames == null) {
								methodInfo.parameterNames = new String[slots.length];
							}
							methodInfo.parameterNames[i] = name;
						}
					}
				}
			};
		}
	}
}
