package br.com.quanedor.utils.comparators;

import br.com.quanedor.model.Student;

import java.util.Comparator;

public class ComparatorOrderStudentByClassId implements Comparator<Student> {
    @Override
    public int compare(Student s1, Student s2) {
        // Class names decide when both students have a class, idClass when neither has; students with a
        // class come first.
        return s1.getClassStudent() != null && s2.getClassStudent() != null ?
                s1.getClassStudent().getName().compareTo(s2.getClassStudent().getName()) :
                s1.getClassStudent() != null ? -1 : s2.getClassStudent() != null ? 1 : s1.getIdClass().compareTo(s2.getIdClass());
    }
}
