/*
 * Holds one word-ball entry by name, level and id; name is the only field that has a getter.
 */
package fenratra.emoticon.com.emoticon.bean;

/** A word of the about screen's word ball. */
public class TaskModel {
    private String difficultyLevel;
    private String name;
    private String id;

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }
}
