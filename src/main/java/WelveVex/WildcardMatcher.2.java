package WelveVex;

class WildcardMatcher {

    /**
     * Pattern is the second argument; * matches any run, ? one char, [..] a set or range, and a
     * backslash escapes the next char.
     */
    public static boolean matches(String s, String s1) {
        char ac[] = s.toCharArray();
        char ac1[] = s1.toCharArray();
        return matchChars(ac, 0, ac1, 0);
    }

    /**
     * flag compares both sides in upper case.
     */
    public static boolean matchesWithCase(String s, String s1, boolean flag) {
        char ac[] = s.toCharArray();
        char ac1[] = s1.toCharArray();
        return matchCharsWithCase(ac, 0, ac1, 0, flag);
    }

    public static boolean matchChars(char ac[], int i, char ac1[], int j) {
        return matchCharsWithCase(ac, i, ac1, j, false);
    }

    public static boolean matchCharsWithCase(char ac[], int i, char ac1[], int j, boolean flag) {
        outer:
        while (ac1.length != j) {
            if (ac.length == i && ac1[j] != '*') {
                return false;
            }
            if (ac1[j] == '*') {
                j++;
                if (ac1.length == j) {
                    return true;
                }
                // Tries every start position for the rest of the pattern after a star; a trailing
                // star matches anything.
                for (; !matchCharsWithCase(ac, i, ac1, j, flag); i++) {
                    if (ac.length == i) {
                        return false;
                    }
                }

                return true;
            }
            if (ac1[j] == '?') {
                j++;
                i++;
                continue;
            }
            if (ac1[j] == '[') {
                j++;
                while (ac1.length != j && ac1[j] != ']') {
                    if (ac1[j] != ac[i]) {
                        if (j + 1 >= ac1.length || ac1[j + 1] != '-') {
                            j++;
                            continue;
                        }
                        if (ac1.length <= j + 2) {
                            return false;
                        }
                        char c = ac1[j + 2];
                        // A range lo-hi matches if the char falls between the ends in either
                        // order.
                        if ((ac1[j] > ac[i] || c < ac[i]) && (ac1[j] < ac[i] || c > ac[i])) {
                            j += 2;
                            j++;
                            continue;
                        }
                    }
                    // skip to the end of the bracket set
                    for (; ac1.length == j || ac1[j] != ']'; j++) {
                        if (ac1.length == j) {
                            j--;
                            break;
                        }
                    }

                    j++;
                    i++;
                    continue outer;
                }

                // No set member matched, or the set had no closing bracket.
                return false;
            }
            if (ac1[j] == '\\') {
                j++;
                if (ac1.length == j) {
                    return false;
                }
            }
            char c1 = ac1[j];
            char c2 = ac[i];
            if (flag) {
                c1 = Character.toUpperCase(c1);
                c2 = Character.toUpperCase(c2);
            }
            if (c1 != c2) {
                return false;
            }
            j++;
            i++;
        }
        return ac.length == i;
    }
}
