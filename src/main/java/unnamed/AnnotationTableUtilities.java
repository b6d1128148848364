package unnamed;

public class AnnotationTableUtilities {

    private AnnotationTableUtilities() {
    }

    /**
     * @return true if the string is null, empty or only whitespace
     */
    public static boolean isBlank(String string) {
        return string == null || string.trim().length() == 0;
    }
}
