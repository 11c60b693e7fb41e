/*
 * Builds a model of the class example.Greeting, with a String property called name and a greet
 * method, and has Generator write it under a base folder. It prints the written file, then
 * reflects the library's Instance class and prints its class definition and accessor names.
 */
import com.talvetec.code.Generator;
import com.talvetec.code.Instance;
import com.talvetec.code.JavaClass;
import com.talvetec.code.JavaMethod;
import com.talvetec.code.JavaVariable;
import com.talvetec.code.Reflector;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a small class with Generator, then reflects one of the library's own classes.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        Reflector reflector = new Reflector();

        JavaClass greeting = new JavaClass("example", "Greeting");
        // The base folder is the first argument, or target/example when none is given;
        // generateClass rejects a class without a base path.
        greeting.setBasePath(new File(args.length > 0 ? args[0] : "target/example"));
        greeting.generatePath();
        JavaVariable name = new JavaVariable(reflector.STRING, "name");
        name.setProperty(true);
        greeting.addField(name);
        JavaMethod greet = greeting.addMethod("greet");
        greet.setReturnType(reflector.STRING);
        greet.getCode().add("return \"Hello, \" + name + \"!\";");

        List<File> files = new ArrayList<File>();
        Generator.generateClass(reflector, greeting, files);
        // generateClass adds each file it writes to the list, and a single top-level class gives
        // one file here.
        System.out.println("Wrote " + files.get(0) + ":");
        System.out.println(new String(Files.readAllBytes(files.get(0).toPath()), StandardCharsets.UTF_8));

        JavaClass instance = reflector.reflect(Instance.class);
        System.out.println();
        System.out.println(instance.getClassDefinition());
        System.out.println("Accessors: " + instance.getAccessors().keySet());
    }
}
